// SKELETON
package config;

public class VerificationDialogHost {
}
