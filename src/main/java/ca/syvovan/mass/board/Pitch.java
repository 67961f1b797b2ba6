package ca.syvovan.mass.board;

import com.minecolonies.api.entity.citizen.Skill;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The line a visitor hangs on the board, under their name. Instead of stating skill levels it
 * dresses the best skills in hobbies.
 *
 * <p>The text is lang keys with parameters, so it localises. Picked from the visitor's id and name,
 * so the same person always says the same thing.</p>
 */
public final class Pitch {

    /** {@code mass.board.pitch.1}, counting up to this. */
    private static final int TEMPLATES = 6;

    /** {@code mass.board.hobby.<skill>.1}, counting up to this, per skill. */
    private static final int HOBBIES = 3;

    public static Component build(int visitorId, String name, List<Integer> bestSkills, @Nullable JobSkills.Entry job) {
        // Same id and name give the same seed. The draws go first hobby, second hobby, template;
        // reordering them changes every existing pitch.
        Random random = new Random(visitorId * 31L + name.hashCode());

        String given = name.split(" ")[0];
        Component first = hobby(random, bestSkills.isEmpty() ? -1 : bestSkills.get(0));
        Component second = hobby(random, bestSkills.size() < 2 ? -1 : bestSkills.get(1));

        Component work = job == null
                ? Component.translatable("mass.board.anyjob")
                : Component.translatable(job.job().getTranslationKey());

        // Picks a template from 1 to TEMPLATES (6).
        int template = 1 + random.nextInt(TEMPLATES);
        return Component.translatable("mass.board.pitch." + template,
                given, first, second, work.copy().withStyle(ChatFormatting.GOLD));
    }

    /** A hobby from the skill's own list of them, or a vague one if there is no skill. */
    private static Component hobby(Random random, int skillIndex) {
        Skill[] skills = Skill.values();
        // -1 or any out-of-range index uses the "none" hobby keys.
        String skill = skillIndex >= 0 && skillIndex < skills.length
                ? skills[skillIndex].name().toLowerCase(Locale.ROOT)
                : "none";

        // Picks a suffix from 1 to HOBBIES (3).
        return Component.translatable("mass.board.hobby." + skill + "." + (1 + random.nextInt(HOBBIES)));
    }

    private Pitch() {}
}
