// SKELETON
package mediasession;

public class ServiceHolder {
}
