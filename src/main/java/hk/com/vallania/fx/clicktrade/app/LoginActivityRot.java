/*
 * Subclass of LoginActivity that adds no members, so it behaves exactly like the login screen.
 */
package hk.com.vallania.fx.clicktrade.app;

public class LoginActivityRot extends LoginActivity {
}
