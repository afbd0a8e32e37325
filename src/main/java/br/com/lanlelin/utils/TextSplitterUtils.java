package br.com.lanlelin.utils;

import java.util.ArrayList;
import java.util.List;

public class TextSplitterUtils {
	/**
	 * Splits the text at white space into lines of at most maxLetters letters; a longer word is
	 * cut into pieces of that length.
	 */
	public static String[] splitText(String text, int maxLetters) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			while (word.length() > maxLetters) {
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				lines.add(word.substring(0, maxLetters));
				word = word.substring(maxLetters);
			}
			if (line.length() > 0 && line.length() + 1 + word.length() > maxLetters) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines.toArray(new String[0]);
	}
}
