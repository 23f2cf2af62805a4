/*
 * An immutable question, answer and timestamp with a mutable id. HistoryAdapter matches items by
 * id and redraws them when any of the three values changes. The title, message and date getters
 * return the same fields as question, answer and time.
 */
package history;

/**
 * One row of the Room table AskChat (columns ques, ans, time, id): a question asked on the Ask
 * screen and its answer. getTitle, getMessage and getDate are the names row_history's binding
 * reads.
 */
public class ChatHistoryItem {
  private final String question;

  private final String answer;

  /**
   * Boxed, so a row may have no time; getDate passes that null on.
   */
  private final Long time;

  /**
   * Auto-generated primary key; 0 until the row is inserted.
   */
  private long id;

  public ChatHistoryItem(String question, String answer, Long time) {
    this.question = question;
    this.answer = answer;
    this.time = time;
  }

  public String getQuestion() {
    return question;
  }

  public String getAnswer() {
    return answer;
  }

  public Long getTime() {
    return time;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getTitle() {
    return question;
  }

  public String getMessage() {
    return answer;
  }

  public Long getDate() {
    return time;
  }
}
