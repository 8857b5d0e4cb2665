// Stand-in for JDA's user, as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class User {

    private final String name;

    public User(String name) { this.name = name; }

    public String getName() { return name; }
}
