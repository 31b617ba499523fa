/*
 * Implements AssetLoader on Android: assets come from the app package through AssetManager, and
 * private files from the Context.
 */
package jp.cysara.ghostlodge.ui;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;

import jp.cysara.framework.core.AssetLoader;

/**
 * Assets from the APK, and files in the app's private storage.
 */
class AndroidAssetLoader implements AssetLoader {
	final AssetManager assets;
	final Context context;

	AndroidAssetLoader(AssetManager assets, Context context) {
		this.assets = assets;
		this.context = context;
	}

	@Override
	public InputStream readAsset(String fileName) throws IOException {
		return assets.open(fileName);
	}

	/** The names of the entries directly in path, each once. */
	@Override
	public String[] listAssets(String path) throws IOException {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		// Duplicates from the split collapse into one name, and the LinkedHashSet keeps the order
		// they first appeared in.
		for (String entry : assets.list(path)) {
			// Some asset managers list whole paths below the folder; keep the first part.
			names.add(entry.split("/")[0]);
		}
		return names.toArray(new String[0]);
	}

	@Override
	public FileInputStream openInput(String fileName) throws IOException {
		return context.openFileInput(fileName);
	}

	@Override
	public FileOutputStream openOutput(String fileName) throws IOException {
		// MODE_PRIVATE opens the file for writing from the start, replacing any earlier contents,
		// and makes it readable only by this app.
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}
}
