// SKELETON
package provider;

public class AccountData {
}
