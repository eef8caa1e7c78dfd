package com.calterex.mesh;

/**
 * An association could not be started.
 */
final class AssociationFailedException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    AssociationFailedException(final String message)
    {
        super(message);
    }
}
