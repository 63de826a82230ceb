package unnamed;

/**
 * Unchecked, so it can leave methods that declare no exceptions.
 */
public final class TileException extends RuntimeException
{

    public TileException()
    {
    }

    /**
     * Carries a message only; no constructor takes a cause.
     */
    public TileException(String message)
    {
        super(message);
    }
}
