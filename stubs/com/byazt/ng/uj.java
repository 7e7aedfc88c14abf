// Stand-in for the byazt ad SDK's uj (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.byazt.ng;

public class uj {
}
