/**
 * Thrown when a command can't be sent, as when there is no connection to the burn server.
 */
class CommandError extends Exception {
    CommandError(String message) {
        super(message);
    }
}
