/*
 * Stand-in for the MyCard payment SDK's Config (see MyCardSDK): the name of the result extra that
 * holds MyCard's JSON answer with returnCode and payResult.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
}
