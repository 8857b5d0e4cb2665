// Stand-in for JDA's role, as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.awt.Color;

public class Role {

    private final String name;
    private final Color color;

    public Role(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String getName() { return name; }

    public Color getColor() { return color; }
}
