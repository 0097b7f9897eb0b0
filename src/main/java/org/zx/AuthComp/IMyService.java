/*
 * Declares the account service's remote interface and both ends of its Binder channel. Stub is the
 * server end: a subclass implements the methods, and onTransact turns each incoming call code into
 * a method call and writes the result back. Proxy is the client end: each method writes the
 * interface token and its arguments into a Parcel, sends them under a call code, and reads the
 * reply. The two ends must agree on each method's code, argument order and result layout.
 * asInterface picks between the local Stub and a Proxy.
 */
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account app's service (sign-in), as its Binder interface Stub serves it.
 */
public interface IMyService extends IInterface {
	Bundle startAccountManagerActivity() throws RemoteException;
	Bundle startAddAccountActivity() throws RemoteException;
	Bundle startRegisterActivity() throws RemoteException;
	Bundle startGetPwdActivity() throws RemoteException;
	Bundle startModifyInfoActivity() throws RemoteException;
	Bundle startModifyPwdActivity() throws RemoteException;
	int deleteToken() throws RemoteException;
	String getToken() throws RemoteException;
	/** JSON with the optional fields mobile, email and uid. */
	String getUser() throws RemoteException;
	String loginByToken(String token) throws RemoteException;
	int createBaiduDiskAccount(String a, String b, String c) throws RemoteException;
	int updateBaiduDiskAccount(String a, String b, String c) throws RemoteException;
	Bitmap requestVerifyCodeImage(int width, int height) throws RemoteException;
	void setServerAddr(String addr) throws RemoteException;
	String requestToken(String a, String b, String c) throws RemoteException;
	int registerUserInfo(String a, String b, String c, String d, String e, int f, String g) throws RemoteException;
	int modifyUserPwd(int a, String b, String c) throws RemoteException;
	int getUserPwdByMobile(String mobile) throws RemoteException;
	int getUserPwdByEmail(String email) throws RemoteException;
	int modifyUserInfo(int a, String b, String c, String d, String e, int f) throws RemoteException;
	int checkUserEmail(String email) throws RemoteException;
	int checkUserMobile(String mobile) throws RemoteException;
	int loginByUserInfo(String a, String b, String c) throws RemoteException;

	/**
	 * A subclass supplies the method bodies; onTransact reads each call back out of its Parcel and
	 * dispatches it.
	 */
	public static abstract class Stub extends Binder implements IMyService {
		/**
		 * The interface token: Proxy.args writes it first and every case of onTransact checks it,
		 * so both ends must carry the same string.
		 */
		private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
		/**
		 * Each number matches the case label in onTransact and the code Proxy sends for the same
		 * method; changing one without the others routes the call to a different method.
		 */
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

		/**
		 * Registers this object under DESCRIPTOR, so asInterface in the same process finds it
		 * through queryLocalInterface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder from this process gives the Stub itself, called
		 * directly without parcelling; any other binder is wrapped in a Proxy.
		 */
		public static IMyService asInterface(IBinder binder) {
			IMyService service;
			if(binder == null) {
				service = null;
			}
			else {
				IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
				// The instanceof check keeps a local object registered under the same descriptor
				// but of another type from being cast.
				if(localInterface != null && localInterface instanceof IMyService) {
					service = (IMyService)localInterface;
				}
				else {
					service = new Proxy(binder);
				}
			}

			return service;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token, reads the arguments in the order Proxy wrote them, calls the
		 * method, then writes the no-exception header followed by the result.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			Bundle bundle;
			switch(code) {
			case 1:
				// enforceInterface throws SecurityException when the token the caller wrote
				// differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				bundle = this.startAccountManagerActivity();
				// The header goes before the result because Proxy.call reads it first with
				// readException.
				reply.writeNoException();
				// A null Bundle is sent as flag 0 alone, and any other Bundle as flag 1 followed
				// by the Bundle; Proxy.callBundle reads the same flag.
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
				// The int result is written as is; no null flag is needed for a primitive.
				int deleted = this.deleteToken();
				reply.writeNoException();
				reply.writeInt(deleted);
				break;
			case 8:
				data.enforceInterface(DESCRIPTOR);
				// writeString carries null as well, so no flag precedes a String result.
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
				// Java evaluates arguments left to right, so the three readString calls fill a, b
				// and c in the order Proxy wrote them.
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
				// Reads width, then height, the order Proxy.requestVerifyCodeImage writes them.
				Bitmap bitmap = this.requestVerifyCodeImage(data.readInt(), data.readInt());
				reply.writeNoException();
				// Uses the same 0 or 1 null flag as the Bundle replies.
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
				// The method returns nothing, so the reply holds only the no-exception header.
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
				// The layout is five strings, an int, then a string, matching
				// Proxy.registerUserInfo.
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
				// The layout is an int, four strings, then an int, matching Proxy.modifyUserInfo.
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
			// Answers the Binder framework's request for the interface name with DESCRIPTOR,
			// without a token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			default:
				// Codes outside this interface go to Binder's own handling, which returns false
				// for a code it does not handle.
				return super.onTransact(code, data, reply, flags);
			}

			// Tells the Binder framework that the call was handled.
			return true;
		}

		/**
		 * The client side of IMyService over a Binder from another process: each call is sent with the
		 * code and in the argument order that Stub.onTransact reads.
		 */
		public static class Proxy implements IMyService {
			/**
			 * The binder of the remote Stub; asBinder returns it so the Proxy can be passed on as
			 * the service.
			 */
			private final IBinder remote;

			public Proxy(IBinder remote) {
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
					// Flags 0 make this a two-way call that blocks until the Stub has written its
					// reply.
					remote.transact(code, data, reply, 0);
					// Throws the exception the server wrote in place of the no-exception header,
					// if any; otherwise the reply is positioned at the result.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					// data is recycled in every case, so a caller must not touch its Parcel after
					// passing it in.
					data.recycle();
				}
			}

			private int callInt(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt();
				} finally {
					// Recycled after the int is read, so the Parcel goes back to the pool even if
					// the read throws.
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
					// Flag 0 means the server sent null; any other value means a Bundle follows.
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			private static Parcel args() {
				Parcel data = Parcel.obtain();
				// The token must be written before any argument, since the Stub checks it first.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public Bundle startAccountManagerActivity() throws RemoteException {
				// No arguments beyond the token; the reply is read as a flagged Bundle.
				return callBundle(1, args());
			}

			@Override
			public Bundle startAddAccountActivity() throws RemoteException {
				return callBundle(2, args());
			}

			@Override
			public Bundle startRegisterActivity() throws RemoteException {
				return callBundle(3, args());
			}

			@Override
			public Bundle startGetPwdActivity() throws RemoteException {
				return callBundle(4, args());
			}

			@Override
			public Bundle startModifyInfoActivity() throws RemoteException {
				return callBundle(5, args());
			}

			@Override
			public Bundle startModifyPwdActivity() throws RemoteException {
				return callBundle(6, args());
			}

			@Override
			public int deleteToken() throws RemoteException {
				return callInt(7, args());
			}

			@Override
			public String getToken() throws RemoteException {
				return callString(8, args());
			}

			@Override
			public String getUser() throws RemoteException {
				return callString(9, args());
			}

			@Override
			public String loginByToken(String token) throws RemoteException {
				// Each method with arguments writes them after the token, in the order its case in
				// onTransact reads them.
				Parcel data = args();
				data.writeString(token);
				return callString(10, data);
			}

			@Override
			public int createBaiduDiskAccount(String a, String b, String c) throws RemoteException {
				// a, b and c are written in order and read back in the same order by case 11.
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
				// Reads the reply itself rather than through a helper, because the result is a
				// flagged Bitmap.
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
				// Only the exception header matters here, so the reply is recycled at once.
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
				// Five strings, the int f, then g; reordering these writes would shift every field
				// that case 16 reads.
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
				// The int goes first here, unlike the methods that take only strings.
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
				// An int, four strings, then the int f, the order case 20 reads them.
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
				// Same three-string layout as case 23 reads.
				Parcel data = args();
				data.writeString(a);
				data.writeString(b);
				data.writeString(c);
				return callInt(23, data);
			}
		}
	}
}
