// Stand-in for the image loader's transition (obfuscated Transition) handed to a target.
package K2;

public interface c_2 {
}
