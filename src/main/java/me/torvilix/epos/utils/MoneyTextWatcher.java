package me.torvilix.epos.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import me.torvilix.epos.ePOSApplication;

/**
 * Amount entry on a number keypad: the digits typed fill the amount from the right, with the
 * currency's decimals (typing 1, 5, 0 with two decimals shows 0.01, 0.15, 1.50). The text stays
 * a plain number that Double.parseDouble reads.
 */
public class MoneyTextWatcher implements TextWatcher {

	private final EditText editText;
	private boolean editing;

	public MoneyTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editing)
			return;
		editing = true;
		String digits = s.toString().replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			s.clear();
		} else {
			String text = new BigDecimal(digits).movePointLeft(ePOSApplication.currency.getDecimal()).toPlainString();
			// setText, not s.replace: the field's number key listener filters edits of its text
			// and would drop the decimal point
			editText.setText(text);
			editText.setSelection(text.length());
		}
		editing = false;
	}
}
