// SKELETON
package util;

public class BoolChecks {
}
