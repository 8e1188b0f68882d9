package unnamed;

/** The 3x3 board of the game played while the video is made; cells 0 to 8, ' ' when free. */
public class TicTacToeGame {
    public final char[] board = new char[9];

    public void clear() {
        java.util.Arrays.fill(board, ' ');
    }

    // The first free cell, or -1 when the board is full.
    public int nextMove() {
        for (int i = 0; i < board.length; i++) {
            if (board[i] == ' ') {
                return i;
            }
        }
        return -1;
    }

    public void setMove(char player, int cell) {
        board[cell] = player;
    }
}
