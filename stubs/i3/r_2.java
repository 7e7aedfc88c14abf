// Stand-in for the obfuscated library type i3.r_2 (outside code, not rebuilt): only the members this app calls.
package i3;

public interface r_2 {
}
