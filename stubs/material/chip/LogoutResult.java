// Stand-in for a marker interface of the bundled libraries (no members).
package material.chip;

public interface LogoutResult {
}
