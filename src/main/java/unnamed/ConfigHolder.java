package unnamed;

/** Holder for the main screen's configuration; it has no settings of its own yet. */
public class ConfigHolder {
}
