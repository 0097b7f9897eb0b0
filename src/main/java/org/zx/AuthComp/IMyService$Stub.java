package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMyService$Stub extends Binder implements IMyService {
	private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
	private static int TRANSACTION_startAccountManagerActivity = 1;
	private static int TRANSACTION_startAddAccountActivity = 2;
	private static int TRANSACTION_startRegisterActivity = 3;
	private static int TRANSACTION_startGetPwdActivity = 4;
	private static int TRANSACTION_startModifyInfoActivity = 5;
	private static int TRANSACTION_startModifyPwdActivity = 6;
	private static int TRANSACTION_deleteToken = 7;
	private static int TRANSACTION_getToken = 8;
	private static int TRANSACTION_getUser = 9;
	private static int TRANSACTION_loginByToken = 10;
	private static int TRANSACTION_createBaiduDiskAccount = 11;
	private static int TRANSACTION_updateBaiduDiskAccount = 12;
	private static int TRANSACTION_requestVerifyCodeImage = 13;
	private static int TRANSACTION_setServerAddr = 14;
	private static int TRANSACTION_requestToken = 15;
	private static int TRANSACTION_registerUserInfo = 16;
	private static int TRANSACTION_modifyUserPwd = 17;
	private static int TRANSACTION_getUserPwdByMobile = 18;
	private static int TRANSACTION_getUserPwdByEmail = 19;
	private static int TRANSACTION_modifyUserInfo = 20;
	private static int TRANSACTION_checkUserEmail = 21;
	private static int TRANSACTION_checkUserMobile = 22;
	private static int TRANSACTION_loginByUserInfo = 23;

	public IMyService$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IMyService asInterface(IBinder binder) {
		IMyService service;
		if(binder == null) {
			service = null;
		}
		else {
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			if(localInterface != null && localInterface instanceof IMyService) {
				service = (IMyService)localInterface;
			}
			else {
				service = new IMyService$Stub$Proxy(binder);
			}
		}

		return service;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		Bundle bundle;
		switch(code) {
		case 1:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startAccountManagerActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startAddAccountActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startRegisterActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 4:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startGetPwdActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 5:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startModifyInfoActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 6:
			data.enforceInterface(DESCRIPTOR);
			bundle = this.startModifyPwdActivity();
			reply.writeNoException();
			if(bundle == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 1);
			}

			break;
		case 7:
			data.enforceInterface(DESCRIPTOR);
			int deleted = this.deleteToken();
			reply.writeNoException();
			reply.writeInt(deleted);
			break;
		case 8:
			data.enforceInterface(DESCRIPTOR);
			String text = this.getToken();
			reply.writeNoException();
			reply.writeString(text);
			break;
		case 9:
			data.enforceInterface(DESCRIPTOR);
			text = this.getUser();
			reply.writeNoException();
			reply.writeString(text);
			break;
		case 10:
			data.enforceInterface(DESCRIPTOR);
			text = this.loginByToken(data.readString());
			reply.writeNoException();
			reply.writeString(text);
			break;
		case 11:
			data.enforceInterface(DESCRIPTOR);
			int status = this.createBaiduDiskAccount(data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 12:
			data.enforceInterface(DESCRIPTOR);
			status = this.updateBaiduDiskAccount(data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 13:
			data.enforceInterface(DESCRIPTOR);
			Bitmap bitmap = this.requestVerifyCodeImage(data.readInt(), data.readInt());
			reply.writeNoException();
			if(bitmap == null) {
				reply.writeInt(0);
			}
			else {
				reply.writeInt(1);
				bitmap.writeToParcel(reply, 1);
			}

			break;
		case 14:
			data.enforceInterface(DESCRIPTOR);
			this.setServerAddr(data.readString());
			reply.writeNoException();
			break;
		case 15:
			data.enforceInterface(DESCRIPTOR);
			text = this.requestToken(data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeString(text);
			break;
		case 16:
			data.enforceInterface(DESCRIPTOR);
			status = this.registerUserInfo(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 17:
			data.enforceInterface(DESCRIPTOR);
			status = this.modifyUserPwd(data.readInt(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 18:
			data.enforceInterface(DESCRIPTOR);
			status = this.getUserPwdByMobile(data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 19:
			data.enforceInterface(DESCRIPTOR);
			status = this.getUserPwdByEmail(data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 20:
			data.enforceInterface(DESCRIPTOR);
			status = this.modifyUserInfo(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 21:
			data.enforceInterface(DESCRIPTOR);
			status = this.checkUserEmail(data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 22:
			data.enforceInterface(DESCRIPTOR);
			status = this.checkUserMobile(data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 23:
			data.enforceInterface(DESCRIPTOR);
			status = this.loginByUserInfo(data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(status);
			break;
		case 1598968902:
			reply.writeString(DESCRIPTOR);
			break;
		default:
			return super.onTransact(code, data, reply, flags);
		}

		return true;
	}
}
