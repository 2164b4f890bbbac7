/*
 * Sorts an AlphaList's alphaDataList in place by ascending distance, parsed with Double.valueOf,
 * using bubble sort; each outer pass moves the largest remaining distance to the end.
 */
package com.proxy.utils;

import java.util.ArrayList;
import java.util.List;

public class bubbleSort {

	public void sortData(AlphaList AL) {

		bubble_srt(AL.alphaDataList.size(), AL);
	}

	public static void bubble_srt(int array_size, AlphaList AL) {
		List<AlphaData> temp= new ArrayList<AlphaData>();
		for (int i = 0; i < array_size; i++) {
			for (int j = 1; j < (array_size - i); j++) {
				temp.clear();
				// Equal distances are never swapped, so their order stays.
				if (Double.valueOf(AL.alphaDataList
						.get(j - 1).distance) > Double
						.valueOf(AL.alphaDataList
								.get(j).distance)) {
					temp.add(0, AL.alphaDataList
							.get(j - 1));
					AL.alphaDataList
							.set(j - 1,
									AL.alphaDataList.get(j));
					AL.alphaDataList
							.set(j, temp.get(0));
				}

			}
		}
	}

}
