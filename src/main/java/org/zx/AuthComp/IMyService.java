package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The account app's service (sign-in), as its Binder interface IMyService$Stub serves it.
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
}
