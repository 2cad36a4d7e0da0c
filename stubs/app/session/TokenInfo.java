// SKELETON
package app.session;

public class TokenInfo {
}
