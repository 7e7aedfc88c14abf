// Stand-in for the obfuscated library class Q2.g (outside code, not rebuilt): only the members this app calls.
package Q2;

public class g {
}
