/*
 * File access for the framework: readAsset and listAssets cover files bundled with the app, while
 * openInput and openOutput reach files the app writes itself.
 */
package jp.cysara.framework.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets and reads and writes its private files.
 */
public interface AssetLoader {
	InputStream readAsset(String fileName) throws IOException;

	String[] listAssets(String path) throws IOException;

	FileInputStream openInput(String fileName) throws IOException;

	FileOutputStream openOutput(String fileName) throws IOException;
}
