package com.galbevia.eznlp.postproc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Resolves the rule directory and input files, and loads text for the denormalizer.
 */
public class FileManager {
	public static Logger LOG = DefaultLogger.Init();
	private static final String DEFAULT_RULE_DIR_NAME = "rules";

	public static String getRuleDir() {
		// This is a JVM system property (-D), not an environment variable, and it is returned
		// without checking that it exists.
		String EZNLP_POSTPROC_RULE_DIR = System.getProperty("EZNLP_POSTPROC_RULE_DIR");
		if (null != EZNLP_POSTPROC_RULE_DIR) {
			return EZNLP_POSTPROC_RULE_DIR;
		} else {
			return getReadablePath(DEFAULT_RULE_DIR_NAME);
		}
	}

	/**
	 * Resolves subpath as given, or relative to the working directory and
	 * its parents; returns null if not found
	 * 
	 * @param subpath
	 * @return
	 */
	public static String getReadablePath(String subpath) {
		String readable_path = subpath;
		if (new File(readable_path).exists()) {
			return readable_path;
		}
		// Paths starting with "/" or "~" are not searched elsewhere. File does not expand "~", so
		// "~/x" only resolves if that literal path exists.
		if (regex_abs_path.matcher(subpath).find()) {
			System.err.println("Cannot find '" + subpath + "' path.");
			return null;
		}
		String current_dir = System.getProperty("user.dir");
		readable_path = current_dir + "/" + subpath + "/";
		if (new File(readable_path).exists()) {
			return readable_path;
		}
		readable_path = current_dir + "/../" + subpath + "/";
		if (new File(readable_path).exists()) {
			return readable_path;
		}
		// Three levels up matches the "../../../" that getCurrentDirPath uses when run from
		// eznlp/src/main/java.
		readable_path = current_dir + "/../../../" + subpath + "/";
		if (new File(readable_path).exists()) {
			return readable_path;
		}
		System.err.println("Cannot find '" + subpath + "' path on current_dir: '" + current_dir
				+ "'");
		return null;
	}

	private static final Pattern regex_abs_path = Pattern.compile("^[/~]");

	/**
	 * Returns a relative prefix to the project root when run from the
	 * source directory, otherwise an empty string
	 * 
	 * @return
	 */
	public static String getCurrentDirPath() {
		String pwd = "";
		String currentPath = System.getProperty("user.dir");
		// This matches the substring anywhere in the working directory path.
		if (currentPath.indexOf("eznlp/src/main/java") != -1) {
			pwd = "../../../";
		} else {
			pwd = "";
		}
		return pwd;
	}

	/**
	 * True if target ends with ends; null or empty ends always matches
	 * 
	 * @param target
	 * @param ends
	 * @return
	 */
	public static boolean endsWith(String target, String ends) {
		// Example: endsWith("a.txt", ".txt") is true and endsWith("txt", ".txt") is false because
		// target is shorter. A null target throws once ends is non-empty.
		if (ends == null || ends.length() == 0) {
			return true;
		} else if (target.length() < ends.length()) {
			return false;
		} else {
			int target_len = target.length();
			return target.substring(target_len - ends.length(), target_len).equals(ends);
		}
	}

	/**
	 * True if target starts with starts; null or empty starts always matches
	 * 
	 * @param target
	 * @param starts
	 * @return
	 */
	public static boolean startsWith(String target, String starts) {
		if (starts == null || starts.length() == 0) {
			return true;
		} else if (target.length() < starts.length()) {
			return false;
		} else {
			return target.substring(0, starts.length()).equals(starts);
		}
	}

	/**
	 * Lists names of files in dir whose names end with ext
	 * 
	 * @param dir
	 * @param ext
	 * @return
	 */
	public static ArrayList<String> getFilePathList(String dir, String ext) {
		File folder = new File(dir);
		// listFiles returns null when dir is not a readable directory, so dir must name one. Only
		// bare file names are returned, not full paths.
		File[] listOfFiles = folder.listFiles();
		ArrayList<String> result = new ArrayList<String>();

		for (int i = 0; i < listOfFiles.length; i++) {
			String filename = listOfFiles[i].getName();
			if (listOfFiles[i].isFile()) {
				if (endsWith(filename, ext)) {
					result.add(listOfFiles[i].getName());
				} else {
					LOG.finest("skip miss matched ext: " + filename);
				}
			} else if (listOfFiles[i].isDirectory()) {
				LOG.finest("skip non-file: " + filename);
			}
		}
		return result;
	}

	public static ArrayList<String> loadTextFile(String filePath) {
		// An unresolved path yields an empty list, the same as an empty file.
		filePath = getReadablePath(filePath);
		ArrayList<String> gettingTextList = new ArrayList<String>();
		if (filePath == null) {
			return gettingTextList;
		}

		BufferedReader br = null;
		try {
			String line;
			br = new BufferedReader(new FileReader(filePath));
			while ((line = br.readLine()) != null) {
				gettingTextList.add(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return gettingTextList;
	}

	public static String loadAllBytes(String filePath) {
		filePath = getReadablePath(filePath);
		String rawText = "";
		if (filePath == null) {
			return rawText;
		}
		try {
			// The bytes are decoded with the platform default charset, as FileReader in
			// loadTextFile also does.
			rawText = new String(Files.readAllBytes(Paths.get(filePath)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rawText;
	}

}
