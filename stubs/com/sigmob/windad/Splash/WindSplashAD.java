// Stand-in for the sigmob ad SDK's WindSplashAD (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.windad.Splash;

public class WindSplashAD {
    public static void j(WindSplashAD target) {}
}
