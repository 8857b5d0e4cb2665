// Stand-in for JDA's guild member, as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.List;

public class Member {

    private final User user;
    private final String nickname;
    private final List<Role> roles;

    public Member(User user, String nickname, List<Role> roles) {
        this.user = user;
        this.nickname = nickname;
        this.roles = roles;
    }

    public User getUser() { return user; }

    public String getNickname() { return nickname; }

    /**
     * Returned as given; JDA sorts roles by position.
     */
    public List<Role> getRoles() { return roles; }
}
