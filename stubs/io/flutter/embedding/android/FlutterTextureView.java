// Stand-in for Flutter's FlutterTextureView (the Flutter renderer is not rebuilt here): a plain TextureView.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
