// SKELETON
package app.session;

public class AccountDeleteResult {
}
