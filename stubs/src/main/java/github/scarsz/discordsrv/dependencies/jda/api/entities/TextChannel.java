// Stand-in for JDA's textchannel, as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class TextChannel {

    private final String name;

    public TextChannel(String name) { this.name = name; }

    public String getName() { return name; }
}
