/*
 * Formats doubles as text with exactly two decimal places, using the default locale's grouping and
 * decimal separators. The symbol variants prepend the currency symbol and a space. For example, in
 * a US default locale 1234.5 gives "1,234.50", or "$ 1,234.50" with the symbol.
 */
package br.com.brivavio.mobilesolution.uikit.utils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtils {

	public static String formatDefaultCurrency(double value) {

		// getInstance returns a plain number format, so setting a currency adds no symbol; the
		// symbol appears only where it is prepended by hand.
		java.text.NumberFormat americanFormat = NumberFormat.getInstance();

		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// country, so this fails for a language-only locale.
		Currency currency = Currency.getInstance(Locale.getDefault());

		americanFormat.setCurrency(currency);

		americanFormat.setMaximumFractionDigits(2);
		americanFormat.setMinimumFractionDigits(2);

		return americanFormat.format(value);
	}

	public static String formatCurrency(Currency currency, double value) {

		java.text.NumberFormat americanFormat = NumberFormat.getInstance();

		americanFormat.setCurrency(currency);

		americanFormat.setMaximumFractionDigits(2);
		americanFormat.setMinimumFractionDigits(2);

		return americanFormat.format(value);
	}
	
	public static String formatDefaultCurrencyWithSymbol(double value) {
		
		java.text.NumberFormat americanFormat = NumberFormat.getInstance();

		Currency currency = Currency.getInstance(Locale.getDefault());

		americanFormat.setCurrency(currency);

		americanFormat.setMaximumFractionDigits(2);
		americanFormat.setMinimumFractionDigits(2);
		
		StringBuilder sb = new StringBuilder();
		sb.append(currency.getSymbol());
		sb.append(" ");
		sb.append(americanFormat.format(value));

		return sb.toString();
	}

	public static String formatCurrencyWithSymbol(Currency currency, double value) {
		
		java.text.NumberFormat americanFormat = NumberFormat.getInstance();

		americanFormat.setCurrency(currency);

		americanFormat.setMaximumFractionDigits(2);
		americanFormat.setMinimumFractionDigits(2);
		
		StringBuilder sb = new StringBuilder();
		sb.append(currency.getSymbol());
		sb.append(" ");
		sb.append(americanFormat.format(value));

		return sb.toString();
	}
}
