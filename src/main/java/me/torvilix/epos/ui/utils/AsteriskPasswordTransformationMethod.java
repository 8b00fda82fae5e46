/*
 * Wraps the typed text in a CharSequence that keeps the source's length but answers '*' at every
 * index. getTransformation builds a new wrapper on each call, and toString rebuilds the same run
 * of stars from length().
 */
package me.torvilix.epos.ui.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/** Shows every typed character of a code at once as '*'. */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskSequence(source);
    }

    private static class AsteriskSequence implements CharSequence {
        private final CharSequence source;

        AsteriskSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            // The length is read from the live source, so the mask grows and shrinks as the user
            // types.
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length(); i++) sb.append('*');
            return sb.toString();
        }
    }
}
