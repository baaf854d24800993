package com.alrarel.browser.models.user_profile;

/**
 * What the user told about themselves: name, e-mail, date of birth (epoch milliseconds, 0 or less
 * when not given) and gender.
 */
public class UserProfile {
    private final String name;
    private final String email;
    private final long dateOfBirth;
    private final Gender gender;

    private UserProfile(Builder builder) {
        this.name = builder.name;
        this.email = builder.email;
        this.dateOfBirth = builder.dateOfBirth;
        this.gender = builder.gender;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public Gender getGender() {
        return gender;
    }

    public static class Builder {
        private String name;
        private String email;
        private long dateOfBirth;
        private Gender gender = Gender.NOT_SPECIFIED;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setDateOfBirth(long dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        public Builder setGender(Gender gender) {
            this.gender = gender != null ? gender : Gender.NOT_SPECIFIED;
            return this;
        }

        /**
         * Text as the server or a form gives it ("male", "Female"); anything else is NOT_SPECIFIED.
         */
        public Builder setGender(String gender) {
            return setGender(Gender.fromString(gender));
        }

        public UserProfile build() {
            return new UserProfile(this);
        }
    }
}
