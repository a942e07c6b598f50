package com.brirofen.onlinequiz;

/**
 * Holds the endpoint strings for the quiz server. Every endpoint is the same script with a
 * different "apicall" query value, so changing the host or script path only needs ROOT_URL edited.
 */
public class URLs {

        /**
         * Ends with "apicall=" so each constant below only appends the action name. An action
         * appended here must match a name the server script accepts. The system property
         * "quiz.root" points it at another server, such as the replacement in stubs/ for runs and tests.
         */
        private static final String ROOT_URL = System.getProperty("quiz.root", "https://onlinequiz.quizhost.example/onlinequiz/Api.php?apicall=");
        public static final String URL_REGISTER = ROOT_URL + "signup";
        public static final String URL_LOGIN = ROOT_URL + "login";
        public static final String URL_FORGOT = ROOT_URL + "forgot";
        public static final String URL_RETRIEVE_TOTAL = ROOT_URL + "totalRetrieve";
        public static final String URL_RETRIEVE_POINTS = ROOT_URL + "pointsRetrieve";
        public static final String URL_RETRIEVE_SCORES = ROOT_URL + "scoresRetrieve";
        public static final String URL_UPLOAD_TOTAL = ROOT_URL + "totalUpload";
        public static final String URL_UPLOAD_SCORES = ROOT_URL + "scoresUpload";
        public static final String URL_UPLOAD_POINTS = ROOT_URL + "pointsUpload";
        public static final String URL_LEADERBOARD = ROOT_URL + "leaderboard";
        public static final String URL_QUESTIONS = ROOT_URL + "questions";
        public static final String URL_CATEGORIES = ROOT_URL + "categories";
        public static final String URL_CATEGORY_QUESTION_COUNT = ROOT_URL + "categoryQuestionsCount";
        public static final String URL_DELETE_ACCOUNT = ROOT_URL + "deleteaccount";
        public static final String URL_NEW_NAME = ROOT_URL + "newname";
        public static final String URL_NEW_PASSWORD = ROOT_URL + "newpassword";
        public static final String URL_IMAGE_UPLOAD = ROOT_URL + "upload";

        /**
         * Left as a placeholder string here.
         */
        public static final String API_KEY = "YOUR_API_KEY";
}
