package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ attributes bean of com.happylife.face_plus (not on Maven Central), with
 * its small value beans nested.
 */
public class Attributes {
    private Gender gender;
    private Age age;
    private Beauty beauty;
    private Skinstatus skinstatus;
    private Emotion emotion;
    private Smile smile;
    private Headpose headpose;

    public Attributes(Gender gender, Age age, Beauty beauty, Skinstatus skinstatus,
                      Emotion emotion, Smile smile, Headpose headpose) {
        this.gender = gender;
        this.age = age;
        this.beauty = beauty;
        this.skinstatus = skinstatus;
        this.emotion = emotion;
        this.smile = smile;
        this.headpose = headpose;
    }

    public Gender getGender() {
        return gender;
    }

    public Age getAge() {
        return age;
    }

    public Beauty getBeauty() {
        return beauty;
    }

    public Skinstatus getSkinstatus() {
        return skinstatus;
    }

    public Emotion getEmotion() {
        return emotion;
    }

    public Smile getSmile() {
        return smile;
    }

    public Headpose getHeadpose() {
        return headpose;
    }

    /** "Male" or "Female". */
    public static class Gender {
        private String value;

        public Gender(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Age {
        private int value;

        public Age(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Beauty {
        private double male_score;
        private double female_score;

        public Beauty(double male_score, double female_score) {
            this.male_score = male_score;
            this.female_score = female_score;
        }

        public double getMale_score() {
            return male_score;
        }

        public double getFemale_score() {
            return female_score;
        }
    }

    public static class Smile {
        private double value;

        public Smile(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    /** Angles in degrees. */
    public static class Headpose {
        private float pitch_angle;
        private float yaw_angle;
        private float roll_angle;

        public Headpose(float pitch_angle, float yaw_angle, float roll_angle) {
            this.pitch_angle = pitch_angle;
            this.yaw_angle = yaw_angle;
            this.roll_angle = roll_angle;
        }

        public float getPitch_angle() {
            return pitch_angle;
        }

        public float getYaw_angle() {
            return yaw_angle;
        }

        public float getRoll_angle() {
            return roll_angle;
        }
    }
}
