package host.plugin;

/**
 * Stand-in for the plug-in interface that the host program hands the client. The host can't be
 * had here; nothing calls a member of it, so it has none.
 */
public interface PluginInterface {
}
