// SKELETON
package futures;

public class CallbackListener {
}
