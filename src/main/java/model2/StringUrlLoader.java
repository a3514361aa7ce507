package model2;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import load.LoadOptions;

/**
 * Adapts string or URL models for a delegate loader: type 0 turns a String into a Uri, any other
 * type wraps a URL; handles accepts every model in both modes.
 */
public final class StringUrlLoader implements ModelLoader {
	
	public final ModelLoader delegate;
	public final int type;

	public StringUrlLoader(ModelLoader modelLoader, int i) {
		type = i;
		delegate = modelLoader;
	}
	
	@Override
	public final boolean handles(Object model) {
		switch (type) {
			case 0:
				return true;
			default:
					return true;
		}
	}
	
	@Override
	public final LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
		switch (type) {
			case 0:
				String str = (String) model;
				Uri uri = null;
				// Empty or null strings give no Uri and so no load data; a leading slash is read
				// as a file path.
				if (TextUtils.isEmpty(str)) {
					uri = null;
				} else if (str.charAt(0) == '/') {
					uri = Uri.fromFile(new File(str));
				} else {
					Uri uriParse = Uri.parse(str);
					if (uriParse.getScheme() == null) {
						uriParse = Uri.fromFile(new File(str));
					}
					uri = uriParse;
				}
				if (uri != null && delegate.handles(uri)) {
					return delegate.buildLoadData(uri, width, height, options);
				}
				return null;
			default:
				// Any non-zero type casts the model to URL, so another model type throws
				// ClassCastException here.
				return delegate.buildLoadData(new GlideUrlWrapper((URL) model), width, height, options);
		}
	}
}
