// SKELETON
package checks;

public class BoolChecks {
}
