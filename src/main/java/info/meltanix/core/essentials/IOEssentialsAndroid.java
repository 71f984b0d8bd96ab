package info.meltanix.core.essentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;

public class IOEssentialsAndroid {
	/**
	 * Returns line n, counting from 1, of the given asset; an empty string when the asset has
	 * fewer lines or cannot be read.
	 */
	public static String fetchLine(String asset, int n, Context context) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"))) {
			String line = null;
			for (int i = 0; i < n && (line = reader.readLine()) != null; i++) { }
			return line == null ? "" : line;
		}
		catch (IOException e) {
			return "";
		}
	}
}
