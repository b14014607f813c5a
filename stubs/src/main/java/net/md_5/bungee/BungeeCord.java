/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It is no proxy and holds no
 * network: it loads the plugin jars of one folder through the API's own PluginManager, plays the
 * players that its console names and prints what they are sent. Only what the report plugins and
 * their tests call is written; every other member throws UnsupportedOperationException.
 *
 * Console lines: "join <player> <server> [permission ...]", "<player> /<command> [args]",
 * "/<command> [args]" (as the console) and "quit <player>".
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> servers = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = make(CommandSender.class, "console", (method, args) -> {
        if(method.equals("sendMessage")) return print("console", args[args.length - 1]);
        throw new UnsupportedOperationException(method);
    });
    private final TaskScheduler scheduler = make(TaskScheduler.class, "scheduler", (method, args) -> {
        // Only schedule(plugin, task, delay, unit) works here, and it returns null, whereas
        // BungeeCord's scheduler returns a ScheduledTask that can be cancelled.
        if(method.equals("schedule") && args.length == 4) {
            timer.schedule((Runnable) args[1], (Long) args[2], (TimeUnit) args[3]);
            return null;
        }
        throw new UnsupportedOperationException(method);
    });
    private final ProxyConfig config = make(ProxyConfig.class, "config", (method, args) -> {
        // Fixed at false; BungeeCord reads this setting from its config file.
        if(method.equals("isLogCommands")) return false;
        throw new UnsupportedOperationException(method);
    });

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String line; (line = in.readLine()) != null; ) {
            proxy.run(line);
        }
    }

    /** Loads and enables the plugin jars of the folder. There is one proxy for each JVM. */
    public static BungeeCord start(File folder) {
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(folder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            if(words[0].equals("join")) {
                join(words[1], words[2], Arrays.asList(words).subList(3, words.length));
            } else if(words[0].equals("quit")) {
                pluginManager.callEvent(new PlayerDisconnectEvent(getPlayer(words[1])));
                players.remove(words[1].toLowerCase(Locale.ROOT));
            } else if(words[0].startsWith("/")) {
                dispatch(console, line.trim().substring(1));
            } else if(words.length > 1 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
                dispatch(getPlayer(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
            } else if(!words[0].isEmpty()) {
                System.out.println("unknown line: " + line);
            }
        } catch(RuntimeException e) {
            e.printStackTrace(System.out);
        }
    }

    private void dispatch(CommandSender sender, String command) {
        if(!pluginManager.dispatchCommand(sender, command)) {
            System.out.println("unknown command: /" + command);
        }
    }

    private void join(String name, String serverName, List<String> permissions) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Server[] server = {connection(serverName)};
        String[] displayName = {name};
        players.put(name.toLowerCase(Locale.ROOT), make(ProxiedPlayer.class, name, (method, args) -> {
            switch(method) {
                case "getName":
                    return name;
                case "getDisplayName":
                    return displayName[0];
                case "setDisplayName":
                    displayName[0] = (String) args[0];
                    return null;
                case "getUniqueId":
                    return uuid;
                case "hasPermission":
                    return permissions.contains(args[0]);
                case "getServer":
                    return server[0];
                case "sendMessage":
                    return print(name, args[args.length - 1]);
                case "connect":
                    // The server changes at once and is printed, with no callback; in BungeeCord a
                    // connect travels over the network and completes later.
                    server[0] = connection(((ServerInfo) args[0]).getName());
                    System.out.println("[" + name + "] connected to " + server[0].getInfo().getName());
                    return null;
            }
            throw new UnsupportedOperationException(method);
        }));
    }

    /** A player's own connection to a server; the ServerInfo is shared by all on that server. */
    private Server connection(String serverName) {
        ServerInfo info = servers.computeIfAbsent(serverName, name -> make(ServerInfo.class, name, (method, args) -> {
            if(method.equals("getName")) return name;
            throw new UnsupportedOperationException(method);
        }));
        return make(Server.class, serverName, (method, args) -> {
            if(method.equals("getInfo")) return info;
            if(!method.equals("sendData")) throw new UnsupportedOperationException(method);
            // Prints the message's strings instead of sending a plugin message to a backend
            // server.
            StringBuilder text = new StringBuilder("[" + serverName + "] " + args[0] + ":");
            DataInputStream data = new DataInputStream(new ByteArrayInputStream((byte[]) args[1]));
            while(data.available() > 0) {
                text.append(' ').append(data.readUTF());
            }
            System.out.println(text);
            return null;
        });
    }

    /** Prints a message without colour codes, and after it the command a click on it runs. */
    private static Object print(String receiver, Object message) {
        BaseComponent[] parts = message instanceof BaseComponent[] ? (BaseComponent[]) message
                : new BaseComponent[] {message instanceof BaseComponent ? (BaseComponent) message : new TextComponent((String) message)};
        StringBuilder text = new StringBuilder("[" + receiver + "] " + ChatColor.stripColor(BaseComponent.toPlainText(parts)));
        for(BaseComponent part : parts) {
            clicks(part, text);
        }
        System.out.println(text);
        return null;
    }

    private static void clicks(BaseComponent part, StringBuilder text) {
        if(part.getClickEvent() != null) {
            text.append(" (click: ").append(part.getClickEvent().getValue()).append(')');
        } else if(part.getExtra() != null) {
            for(BaseComponent extra : part.getExtra()) {
                clicks(extra, text);
            }
        }
    }

    private interface Handler {
        Object call(String method, Object[] args) throws Exception;
    }

    /** An object of a large API interface that answers only what the handler writes. */
    private static <T> T make(Class<T> type, String name, Handler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch(method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return name;
            }
            return handler.call(method.getName(), args == null ? new Object[0] : args);
        }));
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here, whereas BungeeCord returns the disabled commands named in its config.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    private static <T> T no() {
        throw new UnsupportedOperationException();
    }

    public String getName() { return no(); }
    public String getVersion() { return no(); }
    public String getTranslation(String name, Object... args) { return no(); }
    public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
    public Map<String, ServerInfo> getServers() { return no(); }
    public ServerInfo getServerInfo(String name) { return no(); }
    public ConfigurationAdapter getConfigurationAdapter() { return no(); }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
    public ReconnectHandler getReconnectHandler() { return no(); }
    public void setReconnectHandler(ReconnectHandler handler) { no(); }
    public void stop() { no(); }
    public void stop(String reason) { no(); }
    public void registerChannel(String channel) { no(); }
    public void unregisterChannel(String channel) { no(); }
    public Collection<String> getChannels() { return no(); }
    public String getGameVersion() { return no(); }
    public int getProtocolVersion() { return no(); }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
    public File getPluginsFolder() { return no(); }
    public int getOnlineCount() { return no(); }
    public void broadcast(String message) { no(); }
    public void broadcast(BaseComponent... message) { no(); }
    public void broadcast(BaseComponent message) { no(); }
    public Collection<ProxiedPlayer> matchPlayer(String match) { return no(); }
    public Title createTitle() { return no(); }
    public Unsafe unsafe() { return no(); }
}
