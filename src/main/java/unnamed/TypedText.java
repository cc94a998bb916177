package unnamed;

/**
 * A String paired with a type code.
 */
public final class TypedText {
	/** Text content. */
	public String text;

	/** Type code. */
	public byte kind;
}
