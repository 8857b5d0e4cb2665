// Stand-in for JDA's message, as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class Message {

    private final String contentDisplay;

    public Message(String contentDisplay) { this.contentDisplay = contentDisplay; }

    public String getContentDisplay() { return contentDisplay; }
}
