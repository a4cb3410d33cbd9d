/*
 * Sorts VoiceScanPhase objects by phase name in natural order. Each name is cut into alternating
 * text and numeric pieces, and the pieces are compared pair by pair until one pair differs:
 * numbers by value, text ignoring case. compare casts both arguments, so only VoiceScanPhase
 * instances may be passed.
 */
package com.briririx.betterguide.helpers;

import com.briririx.betterguide.models.VoiceScanPhase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class StringAsNumberComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		return this.comparePhaseNames((VoiceScanPhase) object1, (VoiceScanPhase) object2);
	}

	public int comparePhaseNames(VoiceScanPhase phase1, VoiceScanPhase phase2) {
		int result = 0;

		// A null name on either side makes the two phases compare as equal.
		if (phase1.getPhaseName() != null && phase2.getPhaseName() != null) {
			List<String> itemList1 = splitByNumber(phase1.getPhaseName());
			List<String> itemList2 = splitByNumber(phase2.getPhaseName());

			// For example, "Phase 2" splits into ["Phase ", "2"] and "Phase 10" into ["Phase ",
			// "10"]. The text pieces match, and then 2 < 10 gives -1.
			for (int i = 0; result == 0 && i < itemList1.size() && i < itemList2.size(); i++) {
				// If both are numbers
				if (itemList1.get(i).matches("(\\-?\\d+\\.\\d+)|(\\-?\\.\\d+)|(\\-?\\d+)") && itemList2.get(i).matches("(\\-?\\d+\\.\\d+)|(\\-?\\.\\d+)|(\\-?\\d+)")) {
					// signum keeps a small difference such as 0.5 from being cast to 0.
					result = (int) Math.signum(Double.parseDouble(itemList1.get(i)) - Double.parseDouble(itemList2.get(i)));
				} else {
					result = itemList1.get(i).compareToIgnoreCase(itemList2.get(i));
				}
			}

			if (result == 0) {
				// When every shared piece matches, the name with fewer pieces sorts first.
				result = itemList1.size() - itemList2.size();
			}
		}

		return result;
	}

	private List<String> splitByNumber(String text) {
		List<String> itemList = new ArrayList<>();
		Scanner scanner = new Scanner(text);
		String number;
		String numberPattern = "(\\-?\\d+\\.\\d+)|(\\-?\\.\\d+)|(\\-?\\d+)";
		int previousIndex = 0;
		int currentIndex;

		while ((number = scanner.findInLine(numberPattern)) != null) {
			// A leading minus belongs to the number, so "a-1.5b" gives ["a", "-1.5", "b"].
			currentIndex = text.indexOf(number, previousIndex);

			if (currentIndex > previousIndex) {
				itemList.add(text.substring(previousIndex, currentIndex));
			}

			itemList.add(number);
			previousIndex = currentIndex + number.length();
		}

		if (previousIndex < text.length()) {
			itemList.add(text.substring(previousIndex));
		}

		return itemList;
	}
}
