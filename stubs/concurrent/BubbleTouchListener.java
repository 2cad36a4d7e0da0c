// Stand-in for the futures library's listener node (one entry of a future's listener stack).
package concurrent;

public class BubbleTouchListener {
}
