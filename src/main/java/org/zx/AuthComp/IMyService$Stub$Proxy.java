package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of IMyService over a Binder from another process: each call is sent with the
 * code and in the argument order that IMyService$Stub.onTransact reads.
 */
public class IMyService$Stub$Proxy implements IMyService {
	private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
	private final IBinder remote;

	public IMyService$Stub$Proxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/** Sends the call and returns the reply with its exception read; the caller recycles it. */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private String callString(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	/** A reply holding a Bundle, or null (flagged 0). */
	private Bundle callBundle(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
		}
	}

	private static Parcel args() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	@Override
	public Bundle startAccountManagerActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(1, data);
	}

	@Override
	public Bundle startAddAccountActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(2, data);
	}

	@Override
	public Bundle startRegisterActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(3, data);
	}

	@Override
	public Bundle startGetPwdActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(4, data);
	}

	@Override
	public Bundle startModifyInfoActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(5, data);
	}

	@Override
	public Bundle startModifyPwdActivity() throws RemoteException {
		Parcel data = args();
		return callBundle(6, data);
	}

	@Override
	public int deleteToken() throws RemoteException {
		Parcel data = args();
		return callInt(7, data);
	}

	@Override
	public String getToken() throws RemoteException {
		Parcel data = args();
		return callString(8, data);
	}

	@Override
	public String getUser() throws RemoteException {
		Parcel data = args();
		return callString(9, data);
	}

	@Override
	public String loginByToken(String token) throws RemoteException {
		Parcel data = args();
		data.writeString(token);
		return callString(10, data);
	}

	@Override
	public int createBaiduDiskAccount(String a, String b, String c) throws RemoteException {
		Parcel data = args();
		data.writeString(a);
		data.writeString(b);
		data.writeString(c);
		return callInt(11, data);
	}

	@Override
	public int updateBaiduDiskAccount(String a, String b, String c) throws RemoteException {
		Parcel data = args();
		data.writeString(a);
		data.writeString(b);
		data.writeString(c);
		return callInt(12, data);
	}

	@Override
	public Bitmap requestVerifyCodeImage(int width, int height) throws RemoteException {
		Parcel data = args();
		data.writeInt(width);
		data.writeInt(height);
		Parcel reply = call(13, data);
		try {
			return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void setServerAddr(String addr) throws RemoteException {
		Parcel data = args();
		data.writeString(addr);
		call(14, data).recycle();
	}

	@Override
	public String requestToken(String a, String b, String c) throws RemoteException {
		Parcel data = args();
		data.writeString(a);
		data.writeString(b);
		data.writeString(c);
		return callString(15, data);
	}

	@Override
	public int registerUserInfo(String a, String b, String c, String d, String e, int f, String g) throws RemoteException {
		Parcel data = args();
		data.writeString(a);
		data.writeString(b);
		data.writeString(c);
		data.writeString(d);
		data.writeString(e);
		data.writeInt(f);
		data.writeString(g);
		return callInt(16, data);
	}

	@Override
	public int modifyUserPwd(int a, String b, String c) throws RemoteException {
		Parcel data = args();
		data.writeInt(a);
		data.writeString(b);
		data.writeString(c);
		return callInt(17, data);
	}

	@Override
	public int getUserPwdByMobile(String mobile) throws RemoteException {
		Parcel data = args();
		data.writeString(mobile);
		return callInt(18, data);
	}

	@Override
	public int getUserPwdByEmail(String email) throws RemoteException {
		Parcel data = args();
		data.writeString(email);
		return callInt(19, data);
	}

	@Override
	public int modifyUserInfo(int a, String b, String c, String d, String e, int f) throws RemoteException {
		Parcel data = args();
		data.writeInt(a);
		data.writeString(b);
		data.writeString(c);
		data.writeString(d);
		data.writeString(e);
		data.writeInt(f);
		return callInt(20, data);
	}

	@Override
	public int checkUserEmail(String email) throws RemoteException {
		Parcel data = args();
		data.writeString(email);
		return callInt(21, data);
	}

	@Override
	public int checkUserMobile(String mobile) throws RemoteException {
		Parcel data = args();
		data.writeString(mobile);
		return callInt(22, data);
	}

	@Override
	public int loginByUserInfo(String a, String b, String c) throws RemoteException {
		Parcel data = args();
		data.writeString(a);
		data.writeString(b);
		data.writeString(c);
		return callInt(23, data);
	}
}
