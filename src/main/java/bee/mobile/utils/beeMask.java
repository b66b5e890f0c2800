/*
 * Formats text typed into an EditText against a pattern in which each '#' is a slot for one typed
 * character and any other character is a literal, and strips the punctuation . - / ( ) : back out.
 * The watcher from insert rebuilds the whole field on every change, using a flag to ignore the
 * change its own setText causes.
 */
package bee.mobile.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class beeMask {

	/* Retirar Mascara */
	public static String unmask(String s) {
		return s.replaceAll("[.]", "").replaceAll("[-]", "")
				.replaceAll("[/]", "").replaceAll("[(]", "")
				.replaceAll("[)]", "").replaceAll("[:]", "");
	}

	/* Inserir Mascara. */
	public static TextWatcher insert(final String mask, final EditText edit_txt) {

		return new TextWatcher() {
			boolean isUpdating;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String str = unmask(s.toString());

				String mascara = "";

				if (isUpdating) {
					isUpdating = false;
					return;
				}

				char[] mask_array = mask.toCharArray();
				int i = 0;
				// With mask "##/##" and input "1234" this builds "12/34"; with input "12" the '/'
				// is not added because the input is used up, charAt(2) throws and the loop stops
				// at "12".
				for (char m : mask_array) {
					if (m != '#' && str.length() > i) {
						mascara += m;
						continue;
					}
					try {
						mascara += str.charAt(i);
					} catch (Exception e) {
						break;
					}
					i++;
				}
				// setText below fires onTextChanged again, and this flag makes that nested call
				// return without reformatting.
				isUpdating = true;
				edit_txt.setText(mascara);
				edit_txt.setSelection(mascara.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int b, int a) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}
}
