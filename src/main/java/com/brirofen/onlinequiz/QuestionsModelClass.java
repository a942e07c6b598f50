/*
 * A plain holder for one question of a level, filled through setters and read through getters. id,
 * level and category can be set but have no getters here, so other code can only read the
 * question, media, answer, timer and kind.
 */
package com.brirofen.onlinequiz;

/**
 * One question of a level as the quiz server sends it. isMultiple tells the kind: 0 a word to
 * spell, 1 multiple choice ("right|||wrong|||wrong|||wrong"), 2 true ("0") or false ("1").
 */
public class QuestionsModelClass {

    private String question, image, sound, answer;
    /**
     * timer and isMultiple take any int. No range check is made here, so an unknown kind code
     * passes through unchanged.
     */
    private int id, level, category, timer, isMultiple;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The answer is stored exactly as received, with its "|||" separators included. The class does
     * no splitting or checking.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getIsMultiple() {
        return isMultiple;
    }

    public void setIsMultiple(int isMultiple) {
        this.isMultiple = isMultiple;
    }
}
