/*
 * Steps of the learning flow; Config persists each one by its name, so renaming a constant means
 * it no longer matches values already stored.
 */
package co.midatix.brilliant.Conf;

public enum UserState {
    FirstTime,
    RedyToLearn,
    SelectingWords,
    WordsHasBeeenSelected,
    Begin4FirstWords,
    Reverse4First,
    Spell4First,
    Listen4First,
    fake1, fake2, fake3, fake4,
    WrongWords,
    WrongReverse,
    WrongSpell,
    WrongListen,
    EndToday,
    NoMoreForToday,
    SelectingLevel,
    SelectingTopic
}
