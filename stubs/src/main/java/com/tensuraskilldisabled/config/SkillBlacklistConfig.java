// Stand-in for the optional skill blacklist mod's config: the ids of the disabled skills, which
// the start sets with `blacklist`.
package com.tensuraskilldisabled.config;

import java.util.Set;

public final class SkillBlacklistConfig {
    private static final SkillBlacklistConfig INSTANCE = new SkillBlacklistConfig();

    private Set<String> disabledSkills = Set.of();

    public static SkillBlacklistConfig getInstance() {
        return INSTANCE;
    }

    public Set<String> getDisabledSkills() {
        return disabledSkills;
    }

    public void setDisabledSkills(Set<String> disabledSkills) {
        this.disabledSkills = Set.copyOf(disabledSkills);
    }
}
