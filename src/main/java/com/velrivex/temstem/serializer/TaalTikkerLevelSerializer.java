/*
 * Converts a TaalTikkerLevel to JSON with its number, score, star counts and play counters as flat
 * integers, and its current game nested under "currentGame". That nested game is delegated to the
 * Gson context, so a TaalTikkerGame adapter writes and reads it. Deserialize reads the same seven
 * keys by name and passes them to the TaalTikkerLevel constructor.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.taaltikker.TaalTikkerGame;
import com.velrivex.temstem.taaltikker.TaalTikkerLevel;

import java.lang.reflect.Type;

public class TaalTikkerLevelSerializer implements JsonDeserializer<TaalTikkerLevel>, JsonSerializer<TaalTikkerLevel> {

    /**
     * Key strings used by both directions; a change here must be made for both or saved levels
     * will no longer load.
     */
    private final String NUMBER, SCORE, STARS, TIMES_PLAYED, TIMES_IMPROVED_SCORE, MAXIMUM_STARS, CURRENT_GAME;

    public TaalTikkerLevelSerializer() {
        NUMBER = "number";
        SCORE = "score";
        STARS = "stars";
        TIMES_PLAYED = "timesPlayed";
        TIMES_IMPROVED_SCORE = "timesImprovedScore";
        MAXIMUM_STARS = "maximumStars";
        CURRENT_GAME = "currentGame";
    }

    @Override
    public JsonElement serialize(TaalTikkerLevel src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();

        // Keys are written in this order but read by name, so reordering these lines changes only
        // the output text, not compatibility.
        jsonObject.addProperty(NUMBER, src.getNumber());
        jsonObject.addProperty(SCORE, src.getScore());
        jsonObject.addProperty(STARS, src.getStars());
        jsonObject.addProperty(MAXIMUM_STARS, src.getMaximumStars());
        jsonObject.addProperty(TIMES_PLAYED, src.getTimesPlayed());
        jsonObject.addProperty(TIMES_IMPROVED_SCORE, src.getTimesImprovedScore());
        jsonObject.add(CURRENT_GAME, context.serialize(src.getCurrentGame()));

        return jsonObject;
    }

    @Override
    public TaalTikkerLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // Each int key must be present, since get returns null for an absent one and getAsInt then
        // throws a NullPointerException.
        int lvlNumber = jsonObject.get(NUMBER).getAsInt();
        int score = jsonObject.get(SCORE).getAsInt();
        int stars = jsonObject.get(STARS).getAsInt();
        int maxStars = jsonObject.get(MAXIMUM_STARS).getAsInt();
        int timesPlayed = jsonObject.get(TIMES_PLAYED).getAsInt();
        int timesImprovedScore = jsonObject.get(TIMES_IMPROVED_SCORE).getAsInt();
        // The context dispatches on TaalTikkerGame.class to whichever deserializer Gson has for
        // that type.
        TaalTikkerGame game = context.deserialize(jsonObject.get(CURRENT_GAME), TaalTikkerGame.class);

        // All six numbers are int, so this argument order must match the constructor's parameters
        // exactly; a swap would compile silently.
        return new TaalTikkerLevel(lvlNumber, score, stars, maxStars, timesPlayed, timesImprovedScore, game);
    }
}
