package com.brirofen.onlinequiz;

/**
 * One player of the leaderboard: name, image address and total score.
 */
public class LeaderBoardModelClass {

    /**
     * Plain holder: the fields stay null or 0 until their setters run.
     */
    private String name, image;
    private int score;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
