// SKELETON
package mediacompat;

public class AccountDeleteResult {
}
