/*
 * A sink for code that needs an Appendable but no output: every append drops its input and returns
 * the same object for chaining.
 */
package app.encode;

/** Appendable that discards everything */
public final class NullAppendable implements Appendable {
    /**
     * The constructor is private, so this one instance serves every caller.
     */
    public static final NullAppendable INSTANCE = new NullAppendable();

    private NullAppendable() {
    }

    @Override
    public Appendable append(CharSequence csq) {
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        return this;
    }

    @Override
    public Appendable append(char c) {
        return this;
    }
}
