// Stand-in for the sigmob ad SDK's BidResponse (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.models.rtb;

public class BidResponse {
}
